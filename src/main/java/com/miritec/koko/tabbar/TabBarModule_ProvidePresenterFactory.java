/*
 * Wraps TabBarModule.providePresenter as a factory. get and providePresenter both call the module
 * each time, so every call yields a new TabBarPresenter2.
 */
package com.miritec.koko.tabbar;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class TabBarModule_ProvidePresenterFactory implements Factory {
    private final TabBarModule module;

    public TabBarModule_ProvidePresenterFactory(TabBarModule module) {
        assert module != null;
        this.module = module;
    }

    @Override
    public Object get() {
        return providePresenter();
    }

    public TabBarPresenter2 providePresenter() {
        // If the module returns null, this throws NullPointerException with the given message
        // instead of passing the null on.
        return Preconditions.checkNotNull(module.providePresenter(), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<TabBarPresenter2> create(TabBarModule module) {
        return new TabBarModule_ProvidePresenterFactory(module);
    }
}
