/*
 * Gets its presenter and controller injected by the settings tab subcomponent during construction,
 * then exposes the presenter and creates a SettingsTabView bound to the controller.
 */
package com.miritec.koko.tab.settings;

import android.content.Context;

import com.miritec.koko.di.AppComponent;
import com.miritec.koko.tab.TabCoordinatorView;

public class SettingsTabBuilder {

    protected SettingsTabPresenter presenter;
    protected SettingsTabController controller;

    public SettingsTabBuilder(AppComponent appComponent) {
        appComponent.getRootSubcomponent().settingsTabSubcomponent().inject(this);
    }

    public SettingsTabPresenter getPresenter() {
        return presenter;
    }

    public TabCoordinatorView createView(Context context) {
        return new SettingsTabView(context, controller);
    }
}
