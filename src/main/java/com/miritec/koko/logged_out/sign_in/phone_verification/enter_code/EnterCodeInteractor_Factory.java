/*
 * Supplies the EnterCodeInteractor that EnterCodeModule stored while building the router, rather
 * than building one.
 */
package com.miritec.koko.logged_out.sign_in.phone_verification.enter_code;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class EnterCodeInteractor_Factory implements Factory<EnterCodeInteractor> {
    private final EnterCodeModule module;

    public EnterCodeInteractor_Factory(EnterCodeModule module) {
        assert module != null;
        this.module = module;
    }

    @Override
    public EnterCodeInteractor get() {
        // getInteractor is null until provideRouter has run; in that case this throws
        // NullPointerException with the message shown.
        return Preconditions.checkNotNull(this.module.getInteractor(), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<EnterCodeInteractor> create(EnterCodeModule module) {
        return new EnterCodeInteractor_Factory(module);
    }
}
