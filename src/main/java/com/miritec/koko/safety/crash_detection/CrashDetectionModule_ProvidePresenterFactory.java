/*
 * Dagger factory that builds a crash detection presenter through the module on each request.
 */
package com.miritec.koko.safety.crash_detection;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class CrashDetectionModule_ProvidePresenterFactory
        implements Factory<CrashDetectionPresenter> {
    private final CrashDetectionModule module;

    public CrashDetectionModule_ProvidePresenterFactory(CrashDetectionModule module) {
        assert module != null;
        this.module = module;
    }

    @Override
    public CrashDetectionPresenter get() {
        // Nothing is cached here, so every get() yields a fresh presenter from
        // module.createPresenter.
        return providePresenter();
    }

    public static Factory<CrashDetectionPresenter> create(CrashDetectionModule module) {
        return new CrashDetectionModule_ProvidePresenterFactory(module);
    }

    public CrashDetectionPresenter providePresenter() {
        // The shown module always returns a new instance, so this null check cannot fire with it.
        return Preconditions.checkNotNull(module.createPresenter(),
                "Cannot return null from a non-@Nullable @Provides method");
    }
}
