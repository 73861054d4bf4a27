/*
 * Provider for the email screen's router. Each get pulls a value from all five providers, passes
 * them to the module's provideRouter and null-checks the result. Because the module builds and
 * stores the interactor inside that call, each get also creates a new interactor and replaces the
 * one the module holds.
 */
package com.miritec.koko.logged_out.sign_up.email;

import android.app.Application;

import com.miritec.koko.logged_out.sign_up.SignUpInteractor;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import io.reactivex.Scheduler;

public final class SignUpEmailModule_ProvideRouterFactory implements Factory {
    private final SignUpEmailModule module;

    private final Provider<Application> applicationProvider;

    private final Provider<Scheduler> ioSchedulerProvider;

    private final Provider<Scheduler> uiSchedulerProvider;

    private final Provider<SignUpEmailPresenter> presenterProvider;

    private final Provider<SignUpInteractor.ScreenListener> listenerProvider;

    @Override
    public Object get() {
        return provideRouter();
    }

    public SignUpEmailModule_ProvideRouterFactory(
            SignUpEmailModule module,
            Provider<Application> applicationProvider,
            Provider<Scheduler> ioSchedulerProvider,
            Provider<Scheduler> uiSchedulerProvider,
            Provider<SignUpEmailPresenter> presenterProvider,
            Provider<SignUpInteractor.ScreenListener> listenerProvider) {
        // Like the other asserts in this constructor, this runs only when assertions are enabled,
        // so a null module otherwise shows up on the first get.
        assert module != null;
        this.module = module;
        assert applicationProvider != null;
        this.applicationProvider = applicationProvider;
        assert ioSchedulerProvider != null;
        this.ioSchedulerProvider = ioSchedulerProvider;
        assert uiSchedulerProvider != null;
        this.uiSchedulerProvider = uiSchedulerProvider;
        assert presenterProvider != null;
        this.presenterProvider = presenterProvider;
        assert listenerProvider != null;
        this.listenerProvider = listenerProvider;
    }

    public SignUpEmailRouter provideRouter() {
        // Arguments are fetched in parameter order: application, io scheduler, ui scheduler,
        // presenter, listener. The two schedulers come from separate Scheduler providers, so
        // swapping them would reverse the interactor's subscribe and observe schedulers.
        return Preconditions.checkNotNull(
                module.provideRouter(
                        applicationProvider.get(), ioSchedulerProvider.get(), uiSchedulerProvider.get(), presenterProvider.get(), listenerProvider.get()),
                "Cannot return null from a non-@Nullable @Provides method");
    }

    /**
     * Static creator taking the same arguments, in the same order, as the constructor.
     */
    public static Factory<SignUpEmailRouter> create(
            SignUpEmailModule module,
            Provider<Application> applicationProvider,
            Provider<Scheduler> ioSchedulerProvider,
            Provider<Scheduler> uiSchedulerProvider,
            Provider<SignUpEmailPresenter> presenterProvider,
            Provider<SignUpInteractor.ScreenListener> listenerProvider) {
        return new SignUpEmailModule_ProvideRouterFactory(module, applicationProvider, ioSchedulerProvider, uiSchedulerProvider, presenterProvider, listenerProvider);
    }

}
