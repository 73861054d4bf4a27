/*
 * Supplies EnterCodePresenter instances from the module.
 */
package com.miritec.koko.logged_out.sign_in.phone_verification.enter_code;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class EnterCodePresenter_Factory implements Factory<EnterCodePresenter> {
    private final EnterCodeModule module;

    public EnterCodePresenter_Factory(EnterCodeModule module) {
        assert module != null;
        this.module = module;
    }

    @Override
    public EnterCodePresenter get() {
        // providePresenter constructs a new presenter on each call, so every get() yields a
        // different instance; a null result raises NullPointerException.
        return Preconditions.checkNotNull(this.module.providePresenter(), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<EnterCodePresenter> create(EnterCodeModule module) {
        return new EnterCodePresenter_Factory(module);
    }
}
