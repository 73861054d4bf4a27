/*
 * Dagger factory that returns CircleModifierPresenter instances from CircleModifierModule.
 */
package com.miritec.koko.settings.circle_modifier;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class CircleModifierPresenterFactory implements Factory<CircleModifierPresenter> {
    private final CircleModifierModule module;

    public CircleModifierPresenterFactory(CircleModifierModule module) {
        assert module != null;
        this.module = module;
    }

    @Override
    public CircleModifierPresenter get() {
        // Each call asks the module again, and the module creates a new presenter every time.
        return providePresenter();
    }

    public CircleModifierPresenter providePresenter() {
        // A null from the module becomes a NullPointerException carrying this message.
        return Preconditions.checkNotNull(
                module.providePresenter(), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<CircleModifierPresenter> create(CircleModifierModule module) {
        return new CircleModifierPresenterFactory(module);
    }
}
