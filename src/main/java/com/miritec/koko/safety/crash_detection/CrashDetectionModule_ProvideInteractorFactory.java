/*
 * Dagger factory that hands out the interactor the module stored during createRouter; it never
 * builds one itself.
 */
package com.miritec.koko.safety.crash_detection;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class CrashDetectionModule_ProvideInteractorFactory
        implements Factory<CrashDetectionListPresenter> {
    private final CrashDetectionModule module;

    public CrashDetectionModule_ProvideInteractorFactory(CrashDetectionModule module) {
        // Checked only when the JVM has assertions enabled.
        assert module != null;
        this.module = module;
    }

    @Override
    public CrashDetectionListPresenter get() {
        return provideInteractor();
    }

    public static Factory<CrashDetectionListPresenter> create(CrashDetectionModule module) {
        return new CrashDetectionModule_ProvideInteractorFactory(module);
    }

    public CrashDetectionListPresenter provideInteractor() {
        // Throws NullPointerException with this message if called before the module's createRouter
        // has set the interactor.
        return Preconditions.checkNotNull(module.getInteractor(),
                "Cannot return null from a non-@Nullable @Provides method");
    }
}
