/*
 * Supplies presenters by calling PlusModule.providePresenter, which builds a new one on every
 * get().
 */
package com.miritec.koko.plus;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class PlusModule_ProvidePresenterFactory implements Factory<PlusPresenter> {

    private final PlusModule module;

    public PlusModule_ProvidePresenterFactory(PlusModule module) {
        assert module != null;
        this.module = module;
    }

    @Override
    public PlusPresenter get() {
        return providePresenter();
    }

    public PlusPresenter providePresenter() {
        // checkNotNull throws NullPointerException with this message on a null result;
        // providePresenter as written always returns a new instance.
        return Preconditions.checkNotNull(module.providePresenter(),
            "Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<PlusPresenter> create(PlusModule module) {
        return new PlusModule_ProvidePresenterFactory(module);
    }
}
