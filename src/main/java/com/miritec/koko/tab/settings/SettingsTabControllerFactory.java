/*
 * Supplies a SettingsTabController by delegating each get() to
 * SettingsTabModule.provideController, which builds a new controller and records it in the module.
 */
package com.miritec.koko.tab.settings;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class SettingsTabControllerFactory implements Factory<SettingsTabController> {

    private final SettingsTabModule module;

    public SettingsTabControllerFactory(SettingsTabModule module) {
        assert module != null;
        this.module = module;
    }

    @Override
    public SettingsTabController get() {
        return provide();
    }

    public SettingsTabController provide() {
        // A null from the module throws a NullPointerException with this message.
        return Preconditions.checkNotNull(module.provideController(),
            "Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<SettingsTabController> create(SettingsTabModule module) {
        return new SettingsTabControllerFactory(module);
    }
}
