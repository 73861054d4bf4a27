/*
 * Supplies the screen's interactor by calling the module's provideInteractor and rejecting a null
 * result.
 */
package com.miritec.koko.logged_out.sign_up.phone;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class SignUpPhoneInteractorFactory implements Factory<SignUpPhoneInteractor> {
    private final SignUpPhoneModule module;

    @Override
    public SignUpPhoneInteractor get() {
        return createInteractor();
    }

    public SignUpPhoneInteractorFactory(SignUpPhoneModule module) {
        assert module != null;
        this.module = module;
    }

    public SignUpPhoneInteractor createInteractor() {
        // provideInteractor returns whatever provideRouter last stored, so the router must be
        // provided first or this throws NullPointerException.
        return Preconditions.checkNotNull(module.provideInteractor(), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<SignUpPhoneInteractor> create(SignUpPhoneModule module) {
        return new SignUpPhoneInteractorFactory(module);
    }
}
