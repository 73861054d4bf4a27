/*
 * Supplies PhoneVerificationInteractor instances. It asks each of five providers for a value and
 * passes them, in constructor order, to the module's providePhoneVerificationInteractor. The two
 * Scheduler providers differ only by position: the first feeds the subscribe scheduler, the second
 * the observe scheduler.
 */
package com.miritec.koko.logged_out.sign_in.phone_verification;

import com.miritec.koko.logged_out.LoggedOutInteractor;
import com.miritec.onboarding.util.PhoneVerificationUtil;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.reactivex.Scheduler;

import javax.inject.Provider;

public final class PhoneVerificationInteractor_Factory implements Factory<PhoneVerificationInteractor> {
    private final PhoneVerificationModule module;
    private final Provider<Scheduler> subscribeSchedulerProvider;
    private final Provider<Scheduler> observeSchedulerProvider;
    private final Provider<PhoneVerificationRouter> routerProvider;
    private final Provider<PhoneVerificationUtil> verificationUtilProvider;
    private final Provider<LoggedOutInteractor.ScreenListener> loggedOutListenerProvider;

    public PhoneVerificationInteractor_Factory(PhoneVerificationModule module, Provider<Scheduler> subscribeSchedulerProvider, Provider<Scheduler> observeSchedulerProvider, Provider<PhoneVerificationRouter> routerProvider, Provider<PhoneVerificationUtil> verificationUtilProvider, Provider<LoggedOutInteractor.ScreenListener> loggedOutListenerProvider) {
        // The assert checks apply only with assertions enabled; without them, a null argument is
        // stored and fails when get() is first called.
        assert module != null;
        this.module = module;
        assert subscribeSchedulerProvider != null;
        this.subscribeSchedulerProvider = subscribeSchedulerProvider;
        assert observeSchedulerProvider != null;
        this.observeSchedulerProvider = observeSchedulerProvider;
        assert routerProvider != null;
        this.routerProvider = routerProvider;
        assert verificationUtilProvider != null;
        this.verificationUtilProvider = verificationUtilProvider;
        assert loggedOutListenerProvider != null;
        this.loggedOutListenerProvider = loggedOutListenerProvider;
    }

    @Override
    public PhoneVerificationInteractor get() {
        // Every call asks the module again, and that module method constructs a new interactor,
        // which registers itself with the router it was given. A null from the module raises
        // NullPointerException carrying the message shown.
        return Preconditions.checkNotNull(this.module.providePhoneVerificationInteractor(this.subscribeSchedulerProvider.get(), this.observeSchedulerProvider.get(), this.routerProvider.get(), this.verificationUtilProvider.get(), this.loggedOutListenerProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
    }

    /**
     * Static shortcut for the constructor, taking the same arguments in the same order.
     */
    public static Factory<PhoneVerificationInteractor> create(PhoneVerificationModule module, Provider<Scheduler> subscribeSchedulerProvider, Provider<Scheduler> observeSchedulerProvider, Provider<PhoneVerificationRouter> routerProvider, Provider<PhoneVerificationUtil> verificationUtilProvider, Provider<LoggedOutInteractor.ScreenListener> loggedOutListenerProvider) {
        return new PhoneVerificationInteractor_Factory(module, subscribeSchedulerProvider, observeSchedulerProvider, routerProvider, verificationUtilProvider, loggedOutListenerProvider);
    }
}
