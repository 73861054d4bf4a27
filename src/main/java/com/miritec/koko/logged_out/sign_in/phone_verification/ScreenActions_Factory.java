/*
 * Supplies ScreenActions bound to the interactor that its provider returns at each call.
 */
package com.miritec.koko.logged_out.sign_in.phone_verification;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ScreenActions_Factory implements Factory<PhoneVerificationInteractor.ScreenActions> {
    private final PhoneVerificationModule module;
    private final Provider<PhoneVerificationInteractor> interactorProvider;

    public ScreenActions_Factory(PhoneVerificationModule module, Provider<PhoneVerificationInteractor> interactorProvider) {
        assert module != null;
        this.module = module;
        assert interactorProvider != null;
        this.interactorProvider = interactorProvider;
    }

    @Override
    public PhoneVerificationInteractor.ScreenActions get() {
        // Whatever interactor the provider returns becomes the outer instance of the new actions.
        // If that provider builds a new interactor per call, the actions belong to the new one. A
        // null result raises NullPointerException.
        return Preconditions.checkNotNull(this.module.provideScreenActions(this.interactorProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<PhoneVerificationInteractor.ScreenActions> create(PhoneVerificationModule module, Provider<PhoneVerificationInteractor> interactorProvider) {
        return new ScreenActions_Factory(module, interactorProvider);
    }
}
