/*
 * Dagger factory for the alerts selection subject. It caches nothing: each get calls
 * module.createSubject, which returns a new BehaviorSubject.
 */
package com.miritec.koko.settings.alerts;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class AlertsModule_ProvideSubjectFactory implements Factory<io.reactivex.subjects.Subject<String>> {
    private final AlertsModule module;

    public AlertsModule_ProvideSubjectFactory(AlertsModule module) {
        assert module != null;
        this.module = module;
    }

    @Override
    public io.reactivex.subjects.Subject<String> get() {
        return provideSubject();
    }

    public static Factory<io.reactivex.subjects.Subject<String>> create(AlertsModule module) {
        return new AlertsModule_ProvideSubjectFactory(module);
    }

    public io.reactivex.subjects.Subject<String> provideSubject() {
        // A null subject from the module is rejected with the given message.
        return Preconditions.checkNotNull(module.createSubject(), "Cannot return null from a non-@Nullable @Provides method");
    }
}
