/*
 * Hands out the interactor the module stored during provideRouter, without creating one.
 */
package com.miritec.koko.circlecode.circlecodeinvite;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class CircleCodeInviteModule_ProvideInteractorFactory implements Factory<CircleCodeInviteInteractor> {
    private final CircleCodeInviteModule module;

    public CircleCodeInviteModule_ProvideInteractorFactory(CircleCodeInviteModule module) {
        assert module != null;
        this.module = module;
    }

    @Override
    public CircleCodeInviteInteractor get() {
        // Before provideRouter has run the stored interactor is null, so this check throws instead
        // of returning it.
        return Preconditions.checkNotNull(module.getInteractor(), "Cannot return null from a non-@Nullable @Provides method");
    }

    /**
     * Static shortcut to the constructor.
     */
    public static Factory<CircleCodeInviteInteractor> create(CircleCodeInviteModule module) {
        return new CircleCodeInviteModule_ProvideInteractorFactory(module);
    }
}
