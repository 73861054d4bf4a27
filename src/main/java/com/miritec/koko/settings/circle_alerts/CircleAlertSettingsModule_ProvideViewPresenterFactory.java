/*
 * Dagger factory that returns the module's newViewPresenter result, so each get() yields a new
 * CircleAlertSettingsViewPresenter.
 */
package com.miritec.koko.settings.circle_alerts;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class CircleAlertSettingsModule_ProvideViewPresenterFactory implements
        Factory {

    @Override
    public Object get() {
        return provideViewPresenter();
    }

    private final CircleAlertSettingsModule module;

    public CircleAlertSettingsModule_ProvideViewPresenterFactory(CircleAlertSettingsModule module) {
        // A null module is caught here only when JVM assertions are enabled.
        assert module != null;
        this.module = module;
    }

    public CircleAlertSettingsViewPresenter provideViewPresenter() {
        // A null from the module turns into a NullPointerException carrying this message.
        return Preconditions.checkNotNull(module.newViewPresenter(),
                "Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<CircleAlertSettingsViewPresenter> create(
            CircleAlertSettingsModule module) {
        return new CircleAlertSettingsModule_ProvideViewPresenterFactory(module);
    }
}
