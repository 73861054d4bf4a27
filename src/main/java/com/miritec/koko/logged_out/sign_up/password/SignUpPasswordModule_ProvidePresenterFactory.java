/*
 * Supplies a presenter by calling the module's createPresenter, which returns a new instance on
 * each get().
 */
package com.miritec.koko.logged_out.sign_up.password;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class SignUpPasswordModule_ProvidePresenterFactory implements Factory<SignUpPasswordPresenter> {
    private final SignUpPasswordModule module;

    public SignUpPasswordModule_ProvidePresenterFactory(SignUpPasswordModule module) {
        // Checked only when JVM assertions are enabled.
        assert module != null;
        this.module = module;
    }

    @Override
    public SignUpPasswordPresenter get() {
        return providePresenter();
    }

    public SignUpPasswordPresenter providePresenter() {  
        // A null from createPresenter becomes a NullPointerException carrying this message.
        return Preconditions.checkNotNull(
            module.createPresenter(), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<SignUpPasswordPresenter> create(SignUpPasswordModule module) {  
        return new SignUpPasswordModule_ProvidePresenterFactory(module);
    }
}
