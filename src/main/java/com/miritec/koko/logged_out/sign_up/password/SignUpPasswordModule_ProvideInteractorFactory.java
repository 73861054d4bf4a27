/*
 * Supplies the interactor by reading the one the module stored in createRouter; it never builds a
 * new one.
 */
package com.miritec.koko.logged_out.sign_up.password;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class SignUpPasswordModule_ProvideInteractorFactory implements Factory<SignUpPasswordInteractor> {
    private final SignUpPasswordModule module;

    public SignUpPasswordModule_ProvideInteractorFactory(SignUpPasswordModule module) {
        assert module != null;
        this.module = module;
    }

    @Override
    public SignUpPasswordInteractor get() {
        return provideInteractor();
    }

    public SignUpPasswordInteractor provideInteractor() {  
        // Throws a NullPointerException with this message if called before the module's
        // createRouter has stored an interactor.
        return Preconditions.checkNotNull(
            module.getInteractor(), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<SignUpPasswordInteractor> create(SignUpPasswordModule module) {  
        return new SignUpPasswordModule_ProvideInteractorFactory(module);
    }
}
