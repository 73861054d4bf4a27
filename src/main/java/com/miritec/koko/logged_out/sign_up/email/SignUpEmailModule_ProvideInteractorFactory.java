/*
 * Provider that returns the interactor stored in a SignUpEmailModule, failing with
 * NullPointerException when none is stored yet.
 */
package com.miritec.koko.logged_out.sign_up.email;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class SignUpEmailModule_ProvideInteractorFactory implements Factory {
    private final SignUpEmailModule module;

    @Override
    public Object get() {
        return provideInteractor();
    }

    public SignUpEmailModule_ProvideInteractorFactory(SignUpEmailModule module) {
        assert module != null;
        this.module = module;
    }

    public SignUpEmailInteractor provideInteractor() {
        // The module has an interactor only after its provideRouter has run, so this must be
        // called after the router is provided.
        return Preconditions.checkNotNull(
                module.provideInteractor(),
                "Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<SignUpEmailInteractor> create(SignUpEmailModule module) {
        return new SignUpEmailModule_ProvideInteractorFactory(module);
    }

}
