/*
 * Provider that asks a SignUpEmailModule for a presenter on every get and null-checks the result.
 */
package com.miritec.koko.logged_out.sign_up.email;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class SignUpEmailModule_ProvidePresenterFactory implements Factory {
    private final SignUpEmailModule module;

    @Override
    public Object get() {
        return providePresenter();
    }

    public SignUpEmailModule_ProvidePresenterFactory(SignUpEmailModule module) {
        // Checked only when assertions are enabled.
        assert module != null;
        this.module = module;
    }

    public SignUpEmailPresenter providePresenter() {
        // The module's providePresenter builds a new presenter each time, so each call here gives
        // a separate presenter.
        return Preconditions.checkNotNull(
                module.providePresenter(),
                "Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<SignUpEmailPresenter> create(SignUpEmailModule module) {
        return new SignUpEmailModule_ProvidePresenterFactory(module);
    }

}
