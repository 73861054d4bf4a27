/*
 * Dagger factory that hands out the module's view host: each get() calls provideViewHost again and
 * rejects a null result with a NullPointerException carrying the message below. The constructor's
 * assert runs only when assertions are enabled.
 */
package com.miritec.koko.circleswitcher;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class CircleSwitcherModule_ProvideViewHostFactory
        implements Factory<CircleSwitcherPresenter2<CircleSwitcherView2>> {

    private final CircleSwitcherModule module;

    public CircleSwitcherModule_ProvideViewHostFactory(CircleSwitcherModule module) {
        assert module != null;
        this.module = module;
    }

    @Override
    public CircleSwitcherPresenter2<CircleSwitcherView2> get() {
        return Preconditions.checkNotNull(
                module.provideViewHost(),
                "Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<CircleSwitcherPresenter2<CircleSwitcherView2>> create(
            CircleSwitcherModule module) {
        return new CircleSwitcherModule_ProvideViewHostFactory(module);
    }
}
