/*
 * Supplies a presenter by calling the module's providePresenter and rejecting a null result;
 * create is a static shorthand for the constructor.
 */
package com.miritec.koko.logged_out.sign_up.phone;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class SignUpPhonePresenterFactory implements Factory<SignUpPhonePresenter> {
    private final SignUpPhoneModule module;

    @Override
    public SignUpPhonePresenter get() {
        return createPresenter();
    }

    public SignUpPhonePresenterFactory(SignUpPhoneModule module) {
        // Checked only with assertions enabled; otherwise a null module fails on the first get.
        assert module != null;
        this.module = module;
    }

    public SignUpPhonePresenter createPresenter() {
        return Preconditions.checkNotNull(module.providePresenter(), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<SignUpPhonePresenter> create(SignUpPhoneModule module) {
        return new SignUpPhonePresenterFactory(module);
    }
}
