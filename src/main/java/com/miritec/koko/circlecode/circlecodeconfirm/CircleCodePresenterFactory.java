/*
 * Dagger factory whose get asks the module for a presenter; the module constructs a new one on
 * each call, so two get calls yield two separate presenters. A null result fails with
 * NullPointerException.
 */
package com.miritec.koko.circlecode.circlecodeconfirm;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class CircleCodePresenterFactory implements Factory<CircleCodeConfirmPresenter> {
    private final CircleCodeConfirmModule module;

    public CircleCodePresenterFactory(CircleCodeConfirmModule module) {
        assert module != null;

        this.module = module;
    }

    @Override
    public CircleCodeConfirmPresenter get() {
        return Preconditions.checkNotNull(this.module.providePresenter(), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<CircleCodeConfirmPresenter> create(CircleCodeConfirmModule module) {
        return new CircleCodePresenterFactory(module);
    }
}
