/*
 * Fills a SettingsTabBuilder's presenter and controller fields, taking one value from each
 * provider on every injectMembers call; create only wraps the constructor.
 */
package com.miritec.koko.tab.settings;

import javax.inject.Provider;

import dagger.MembersInjector;

public final class SettingsTabMembersInjector implements MembersInjector<SettingsTabBuilder> {

    private final Provider<SettingsTabPresenter> presenterProvider;
    private final Provider<SettingsTabController> controllerProvider;

    public SettingsTabMembersInjector(Provider<SettingsTabPresenter> presenterProvider,
            Provider<SettingsTabController> controllerProvider) {
        // These null checks run only when Java assertions are enabled.
        assert presenterProvider != null;
        this.presenterProvider = presenterProvider;
        assert controllerProvider != null;
        this.controllerProvider = controllerProvider;
    }

    public static MembersInjector<SettingsTabBuilder> create(
        Provider<SettingsTabPresenter> presenterProvider,
            Provider<SettingsTabController> controllerProvider) {
        return new SettingsTabMembersInjector(presenterProvider, controllerProvider);
    }

    @Override
    public void injectMembers(SettingsTabBuilder instance) {
        // A null builder is rejected before either provider is queried.
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        instance.presenter = presenterProvider.get();
        instance.controller = controllerProvider.get();
    }
}
